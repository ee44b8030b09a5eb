/*
 * Robolectric tests of MainActivity's sign-in, sign-out and drawer screens, using
 * GamesAppFixture's startApp and its stub server with games users, records and messages. A sign-in
 * is simulated by taking the intent the activity started for result and answering it with
 * receiveResult. The test then waits until the static API.userInfo flag and the drawer label both
 * show the user. Returning users are faked by writing default shared preferences before startApp,
 * so a test needing that state must write it first. The problem-report test builds ProblemActivity
 * itself from the intent the drawer started and walks a report through its send, record and thread
 * screens.
 */
package com.nordevel.android.fiigame.v2;

import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrilia.gbloginlibrary.GamebaseLoginActivity;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Activity.ProblemActivity;
import com.nordevel.android.fiigame.v2.Fragment.MyAppFragment;
import com.nordevel.android.fiigame.v2.Fragment.RecordDetailFragment;
import com.nordevel.android.fiigame.v2.Fragment.ReportFragment;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Every test in the class runs on a screen 400 dp wide and 1600 dp high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GamesAppAccountTest extends GamesAppFixture {

    /**
     * The click handler sits on the label's parent layout, so the parent is clicked, not the
     * label.
     */
    private static void openLoginMenu(MainActivity activity) {
        ((View) activity.findViewById(R.id.drawer_login_textview).getParent()).performClick();
    }

    /**
     * Waits for both the static login flag and the drawer text, since either may change first. It
     * then checks the three drawer views that switch with the login state.
     */
    private static void assertLoggedInAs(final MainActivity activity, final String name) throws Exception {
        until("logged in", () -> API.userInfo.isLogin
                && name.equals(((TextView) activity.findViewById(R.id.drawer_login_textview)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_profile_imageview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_login_imageview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_logout_layout).getVisibility());
    }

    /**
     * Each call takes the next started-for-result intent off Robolectric's queue, so call it once
     * per sign-in attempt.
     */
    private Intent result(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void facebookSignInEndsLoggedIn() throws Exception {
        MainActivity activity = startApp();
        // An onSuccess that arrives before the Facebook button was pressed must not log anyone in.
        activity.onSuccess(new LoginResult(null));
        // Drains work posted by onSuccess, so the following assert sees its full effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(API.userInfo.isLogin);
        openLoginMenu(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_button).performClick();
        // The activity reads "id", "name" and "email" from the answer, and the server then stores
        // the user under "facebook:fb-7".
        shadowOf(activity).receiveResult(result(activity), Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-7").putExtra("name", "Fay").putExtra("email", "fay@example.com"));
        assertLoggedInAs(activity, "Fay");
        assertEquals("facebook", API.userInfo.tokenType);
        // The profile image address is built from the Facebook id.
        assertTrue(API.userInfo.image.contains("fb-7"));
        assertEquals("fay@example.com", server.games.users.get("facebook:fb-7").get("email").getAsString());
    }

    @Test
    public void googleSignInEndsLoggedIn() throws Exception {
        MainActivity activity = startApp();
        openLoginMenu(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_button).performClick();
        // Google's answer carries "displayName" and "photoUrl" where Facebook's carries "name".
        shadowOf(activity).receiveResult(result(activity), Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-9").putExtra("displayName", "Gus").putExtra("email", "gus@example.com")
                .putExtra("photoUrl", "https://example.com/photos/gus.png"));
        assertLoggedInAs(activity, "Gus");
        assertEquals("google", API.userInfo.tokenType);
    }

    @Test
    public void portalSignInEndsLoggedIn() throws Exception {
        MainActivity activity = startApp();
        openLoginMenu(activity);
        // The portal entry starts GamebaseLoginActivity for result; its intent is kept so it can
        // both build the portal and route the answer back.
        ShadowDialog.getLatestDialog().findViewById(R.id.gamebase_layout).performClick();
        Intent start = result(activity);
        // Built from the exact intent MainActivity started, so the portal gets any extras placed
        // in it.
        final GamebaseLoginActivity portal = Robolectric.buildActivity(GamebaseLoginActivity.class, start).setup().get();
        ((EditText) portal.findViewById(com.calrilia.gbloginlibrary.R.id.et_login_account)).setText("alice");
        ((EditText) portal.findViewById(com.calrilia.gbloginlibrary.R.id.et_login_password)).setText("wonderland");
        portal.findViewById(com.calrilia.gbloginlibrary.R.id.btn_login).performClick();
        until("portal answered", portal::isFinishing);
        // Forwards the portal's own result code and intent to MainActivity, as the system would
        // once the portal finished.
        shadowOf(activity).receiveResult(start, shadowOf(portal).getResultCode(), shadowOf(portal).getResultIntent());
        assertLoggedInAs(activity, "alice");
        assertEquals("alice@example.com", API.userInfo.email);
    }

    @Test
    public void aCancelledSignInStaysLoggedOutAndLogoutClearsASignIn() throws Exception {
        MainActivity activity = startApp();
        openLoginMenu(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_button).performClick();
        // A cancel with no data leaves the user logged out and the label at the plain login
        // string.
        shadowOf(activity).receiveResult(result(activity), Activity.RESULT_CANCELED, null);
        assertFalse(API.userInfo.isLogin);
        assertEquals(activity.getString(R.string.login),
                ((TextView) activity.findViewById(R.id.drawer_login_textview)).getText().toString());

        // The login dialog is still the latest, so the Google button is tapped in it without
        // reopening the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_button).performClick();
        shadowOf(activity).receiveResult(result(activity), Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-9").putExtra("displayName", "Gus").putExtra("email", "gus@example.com"));
        assertLoggedInAs(activity, "Gus");
        activity.findViewById(R.id.drawer_logout_layout).performClick();
        assertFalse(API.userInfo.isLogin);
        assertEquals(activity.getString(R.string.login),
                ((TextView) activity.findViewById(R.id.drawer_login_textview)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_profile_imageview).getVisibility());
        // Logging out also removes the stored "email" preference, so the next start does not sign
        // back in.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("email"));
    }

    private static void logInAsReturningUser() {
        // commit() writes synchronously, so the values are in place before startApp reads them.
        // The app then starts as user 101 with a Google token type.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", "ann@example.com").putString("name", "Ann").putInt("user_id", 101)
                .putString("token_type", "google").commit();
    }

    @Test
    public void myAppsListsTheInstalledAppsTheServiceKnowsAndTheirUpdates() throws Exception {
        // Chess Club is expected among the updates and Star Racer not, so the server's versions
        // decide which installed app counts as out of date.
        PackageInfo current = new PackageInfo();
        current.packageName = "com.example.starracer";
        current.versionCode = 11;
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.chessclub";
        old.versionCode = 15;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(current);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        logInAsReturningUser();
        final MainActivity activity = startApp();
        activity.findViewById(R.id.drawer_myapp_layout).performClick();
        // The list fills only after the service answers, hence the wait for at least one child.
        until("my apps", () -> activity.getCurrentFragment() instanceof MyAppFragment
                && ((RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.my_app_recycler_view)).getChildCount() > 0);
        Screens.assertCoversTheScreenBelow(activity.getCurrentFragment().getView());
        List<String> texts = Screens.texts(activity.getCurrentFragment().getView());
        // Screens.texts returns texts in screen order, with the updates heading above the
        // installed heading. For headings at 0 and 3, subList(0, 3) holds the update section and
        // the rest holds every installed row. A missing heading gives -1 and subList throws.
        int updates = texts.indexOf(activity.getString(R.string.updated_apps));
        int installed = texts.indexOf(activity.getString(R.string.installed_apps));
        List<String> updated = texts.subList(updates, installed);
        List<String> all = texts.subList(installed, texts.size());
        assertTrue(texts.toString(), updated.contains("Chess Club") && !updated.contains("Star Racer"));
        assertTrue(texts.toString(), all.contains("Chess Club") && all.contains("Star Racer"));
    }

    /**
     * Clicks OK on the latest AlertDialog and drains the main looper so the work posted by the
     * click runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Checks the button asked for ACTION_PICK, then answers with the file's URI as the picked
     * image.
     */
    private static void pickPhoto(ProblemActivity activity, View button, File photo) {
        button.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportsAreRefusedWithoutARequiredFieldKeptAsRecordsAndTheirThreadTakesTextAndPhotos() throws Exception {
        logInAsReturningUser();
        final MainActivity main = startApp();
        main.findViewById(R.id.drawer_problem_layout).performClick();
        Intent problem = shadowOf(main).getNextStartedActivity();
        ActivityController<ProblemActivity> problemScreen = Robolectric.buildActivity(ProblemActivity.class, problem).setup();
        final ProblemActivity activity = problemScreen.get();
        // Report, record, report: the back stack still has one entry, so switching tabs does not
        // stack fragments.
        activity.findViewById(R.id.report_tab).performClick();
        activity.findViewById(R.id.record_tab).performClick();
        activity.findViewById(R.id.report_tab).performClick();
        until("report form", () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ReportFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        ((EditText) activity.findViewById(R.id.appname_edittext)).setText("Star Racer");
        // Only the app name is filled, so the content is missing. After the confirm, the server
        // must have no record and the form must still show.
        activity.findViewById(R.id.send_button).performClick();
        confirm();
        // Real time is given before idling, so a request sent off the main thread would have
        // reached the server before the emptiness check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.games.records.isEmpty());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ReportFragment);

        ((EditText) activity.findViewById(R.id.appname_edittext)).setText("Star Racer");
        ((EditText) activity.findViewById(R.id.content_edittext)).setText("It stops at level 2");
        // An 8 by 8 PNG written to a temp file serves as the picked photo for both uploads.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(activity, activity.findViewById(R.id.upload_button), photo);
        activity.findViewById(R.id.send_button).performClick();
        confirm();
        // A successful send opens the new record's thread, titled by the server.
        until("record thread", () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof RecordDetailFragment);
        final View thread = activity.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
        assertEquals("The game does not start", ((TextView) thread.findViewById(R.id.title_textview)).getText().toString());
        until("messages", () -> Screens.texts(thread).contains("It stops at level 2")
                && Screens.texts(thread).contains("Thank you, we got your picture."));

        ((EditText) thread.findViewById(R.id.content_edittext)).setText("Still broken");
        thread.findViewById(R.id.send_button).performClick();
        until("text sent", () -> Screens.texts(thread).contains("Still broken")
                && Screens.texts(thread).contains("Thank you, we are looking into \"The game does not start\"."));

        pickPhoto(activity, thread.findViewById(R.id.photo_button), photo);
        // Counting the picture reply twice proves the second photo, sent from the thread, got its
        // own answer.
        until("photo sent", () -> Collections.frequency(Screens.texts(thread), "Thank you, we got your picture.") == 2);
        // Messages are keyed by the first record's id. The six include the report's photo on the
        // first and the thread photo on the fifth.
        List<JsonObject> messages = server.games.messages.get(server.games.records.get(0).get("id").getAsInt());
        assertEquals(6, messages.size());
        assertEquals(1, messages.get(0).getAsJsonArray("images").size());
        assertEquals(1, messages.get(4).getAsJsonArray("images").size());

        // Back from a thread returns to the record list with the record tab selected, the record
        // showing as open.
        activity.onBackPressed();
        until("records listed", () -> Screens.texts(activity.findViewById(R.id.main_layout)).toString().contains("The game does not start (open)"));
        assertTrue(activity.findViewById(R.id.record_tab).isSelected());

        // A thread that is re-created, as on a rotation, shows the records again.
        ListView records = (ListView) activity.findViewById(R.id.record_list);
        records.performItemClick(records.getChildAt(0), 0, 0);
        until("record thread again", () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof RecordDetailFragment);
        // recreate() rebuilds the activity while a thread is shown; the list is then looked up
        // again through problemScreen.get().
        problemScreen.recreate();
        until("records after re-creation", () -> Screens.texts(problemScreen.get().findViewById(R.id.main_layout)).toString().contains("The game does not start (open)"));
    }
}
